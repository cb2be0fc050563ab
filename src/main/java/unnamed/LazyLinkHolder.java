package unnamed;

/**
 * Base SVG node with a link field that starts out null.
 */
public abstract class LazyLinkHolder extends SvgNode {
    public LazyLinkHolder() {
        this.link = null;
    }

    public LinkTarget link;
}
