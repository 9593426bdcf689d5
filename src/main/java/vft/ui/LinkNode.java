/*
 * Node with left, right and parent links, a flag and a value; every new node's links refer to
 * itself.
 */
package vft.ui;

/**
 * Node with three links and a value; all links initially point to the node itself.
 */
final class LinkNode {

    LinkNode left = this;

    LinkNode right = this;

    LinkNode parent = this;

    boolean flag;

    Object value;

    public LinkNode() {
        flag = false;
    }

}
