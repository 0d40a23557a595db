package app.download2;

import sql.PreparedQuery;

import storage.Database;

public final class DeleteWorkProgressQuery extends PreparedQuery {
    public final int queryType;
    public DeleteWorkProgressQuery(Database db, int type) {
        this.queryType = type;
        super(db);
    }

    @Override
    public final String getQuery() {
        // Type 0 deletes one spec's row. Any other value deletes every row.
        switch(this.queryType) {
            case 0:
                return "DELETE from WorkProgress where work_spec_id=?";
            default:
                return "DELETE FROM WorkProgress";
        }
    }
}
