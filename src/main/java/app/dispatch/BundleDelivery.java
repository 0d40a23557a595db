package app.dispatch;

import android.os.RemoteException;

import app.collections.ImmutableLists;
import app.lambdas.ItemMapper;
import app.lists.ListTransforms;
import app.player2.ParcelableItemList;

import java.util.List;

public final class BundleDelivery implements RemoteTask {

    public final ControllerBase target;
    public final List items;
    public final int code;
    public final long timestamp;

    public BundleDelivery(ControllerBase target, ImmutableLists items, int code, long timestamp) {
        this.target = target;
        this.items = items;
        this.code = code;
        this.timestamp = timestamp;
    }

    @Override
    public final void deliver(SessionBinder binder, int sequence) throws RemoteException {
        // The code field is sent as the start index and the timestamp as the start position.
        int startIndex = this.code;
        long startTime = this.timestamp;
        binder.setItemsWithStartIndex(target.controllerStub, sequence, new ParcelableItemList(ListTransforms.transform(new ItemMapper(3), this.items)), startIndex, startTime);
    }
}
