package model;

/** One usage_log row: how often a method of a class was called. */
public final class UsageEntry {
    public String className;
    public String methodName;
    /**
     * count is an int and stays zero until it is set from the row.
     */
    public int count;
}
