/*
 * Room shared statement deleting WorkProgress rows, either those of one work spec or every row,
 * chosen by queryType.
 */
package app.download2;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteWorkProgressQuery extends SharedSQLiteStatement {
    public final int queryType;
    public DeleteWorkProgressQuery(RoomDatabase db, int type) {
        super(db);
        this.queryType = type;
    }

    @Override
    public final String createQuery() {
        return getQuery();
    }

    public final String getQuery() {
        // Type 0 needs the work spec id bound as parameter 1; any other type deletes the whole
        // table.
        switch(this.queryType) {
            case 0:
                return "DELETE from WorkProgress where work_spec_id=?";
            default:
                return "DELETE FROM WorkProgress";
        }
    }
}
