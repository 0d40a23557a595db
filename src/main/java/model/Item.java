package model;

/**
 * An item of the pair that app.download2.BackendRegistry(Item, Item) holds; its callers read no
 * member of it.
 */
public class Item {
}
