package com.bytedance.bdtracker;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the publish page's event picker. A header row stands for an event (keyword: its tag
 * id, sortOrder: its tag name, sourceTag: its title, title: its page address) and lists its
 * category rows' ids in selectedIds; a category row points back to its header through pageCount.
 */
public class EventItem {
    public int categoryId;
    public String keyword = "";
    public String sortOrder = "";
    public String sourceTag = "";
    public String title = "";
    public boolean hasMore;
    public boolean visible;
    public boolean loading;
    public boolean finished;
    public boolean empty;
    public int pageCount;
    public List<Integer> selectedIds = new ArrayList<>();

    public int getCategoryId() {
        return categoryId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isLoading() {
        return loading;
    }
}
