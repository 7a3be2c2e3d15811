package nl.branorio.checkforhotmail.adapter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;

/**
 * Turns a flat folder list into a tree (by parentFolderId) and a tree back into the rows of a
 * multi-level list, parents first and each child right below its parent.
 */
public class MultipleLevelAdapter {

    private MultipleLevelAdapter() {
    }

    /**
     * One node per folder. A folder whose parent is not in the list becomes a root. Children keep
     * the order of the given list.
     */
    public static List<MultipleLevelItem> buildFolderTree(List<FolderItem> folders) {
        List<MultipleLevelItem> roots = new ArrayList<>();
        if (folders == null) {
            return roots;
        }
        Map<String, MultipleLevelItem> byId = new HashMap<>();
        List<MultipleLevelItem> nodes = new ArrayList<>();
        for (FolderItem folder : folders) {
            MultipleLevelItem node = new MultipleLevelItem(folder);
            nodes.add(node);
            if (folder.id != null) {
                byId.put(folder.id, node);
            }
        }
        for (MultipleLevelItem node : nodes) {
            MultipleLevelItem parent = TextUtils.isEmpty(node.parentId) ? null : byId.get(node.parentId);
            if (parent != null && parent != node) {
                parent.children.add(node);
            } else {
                roots.add(node);
            }
        }
        for (MultipleLevelItem root : roots) {
            root.setDepth(0);
        }
        return roots;
    }

    /**
     * The rows of the tree: each node followed by its children, depth first.
     */
    public static List<MultipleLevelItem> flatten(List<MultipleLevelItem> tree) {
        List<MultipleLevelItem> rows = new ArrayList<>();
        if (tree != null) {
            for (MultipleLevelItem node : tree) {
                rows.add(node);
                rows.addAll(flatten(node.children));
            }
        }
        return rows;
    }

    public static class MultipleLevelItem extends BaseItem implements Comparable<MultipleLevelItem> {
        public String id;
        public String displayName;
        public String wellKnownName;
        public boolean isSelected;

        private String parentId;
        private FolderItem folder;
        private int depth;
        private boolean loaded;
        private final List<MultipleLevelItem> children = new ArrayList<>();

        public MultipleLevelItem() {
        }

        public MultipleLevelItem(FolderItem folder) {
            this.folder = folder;
            this.id = folder.id;
            this.displayName = folder.displayName;
            this.wellKnownName = folder.wellKnownName;
            this.parentId = folder.parentFolderId;
        }

        public List<MultipleLevelItem> getChildren() {
            return children;
        }

        public int getDepth() {
            return depth;
        }

        private void setDepth(int depth) {
            this.depth = depth;
            for (MultipleLevelItem child : children) {
                child.setDepth(depth + 1);
            }
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        /**
         * Folder order (FolderItem's). Items without a folder sort last.
         */
        @Override
        public int compareTo(MultipleLevelItem other) {
            if (folder == null || other.folder == null) {
                return folder == null ? (other.folder == null ? 0 : 1) : -1;
            }
            return folder.compareTo(other.folder);
        }
    }
}
