// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary.app.LinkType), not served: kinds of links.
package com.ctetin.expandabletextviewlibrary.app;

public enum LinkType {
    LINK_TYPE, MENTION_TYPE, SELF
}
