/*
 * Extends FormatBase with metadata, the entry list, indexed item access and a listener hook.
 */
package unnamed;

import java.util.List;

public interface FormatAccessor extends FormatBase {
    MetadataBlock getMetadata();

    List getEntries();

    ItemHolder getItem(int i);

    void setListener(Listener listener);
}
