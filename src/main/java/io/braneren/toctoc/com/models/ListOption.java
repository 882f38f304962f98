/*
 * Base for a list entry with an id, title, icon resource and optional count; subclasses supply
 * run() as the entry's action.
 */
package io.braneren.toctoc.com.models;

public abstract class ListOption {
    public Long id;
    public String title;
    public int iconId;
    public Number count;

    public abstract void run();

    public ListOption(Long id, String title, int iconId) {
        this.id = id;
        this.title = title;
        this.iconId = iconId;
        // A null count marks an entry with no count, which is distinct from 0.
        this.count = null;
    }

    public ListOption(Long id, String title, int iconId, int count) {
        this.id = id;
        this.title = title;
        this.iconId = iconId;
        this.count = count;
    }
}
