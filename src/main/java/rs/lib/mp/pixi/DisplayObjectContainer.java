package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/**
 * A display object holding an ordered list of children; later children draw above earlier ones.
 * Children share the container's stage.
 */
public class DisplayObjectContainer extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    /** Appends child, first taking it from its previous parent. */
    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    /** Inserts child at index; an index outside 0..size appends it. */
    public void addChildAt(DisplayObject child, int index) {
        // Leaving the old parent first keeps the child in one list only; re-adding to this
        // container moves it.
        if (child.parent != null) child.parent.removeChild(child);
        // An index like -1 or size + 1 appends instead of throwing.
        if (index < 0 || index > children.size()) index = children.size();
        children.add(index, child);
        child.parent = this;
        // The child takes this container's stage, or none when this container is off stage.
        child.setStageRoot(getStage());
    }

    /** Removes child if it is one of the children. */
    public void removeChild(DisplayObject child) {
        // Not a child: nothing changes and the child keeps its parent.
        if (!children.remove(child)) return;
        child.parent = null;
        child.setStageRoot(null);
    }

    public void removeChildren() {
        while (!children.isEmpty()) {
            // Removes from the end, so no remaining child shifts in the list.
            removeChild(children.get(children.size() - 1));
        }
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    /** The first child with the given name, or null. */
    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            // name must not be null; a null name throws here.
            if (name.equals(child.getName())) return child;
        }
        return null;
    }

    /** Joins or leaves the stage, children after this object on joining and before on leaving. */
    @Override
    public void setStageRoot(PixiStage value) {
        if (getStage() == value) return;
        // Joining sets this stage before the children's and leaving clears it after theirs, so a
        // child's hooks always find its parent on the stage.
        if (value != null) super.setStageRoot(value);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setStageRoot(value);
        }
        if (value == null) super.setStageRoot(null);
    }

    @Override
    public void updateTransform() {
        super.updateTransform();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).updateTransform();
        }
    }

    /** Renders the visible children in order through the renderer's batch. */
    @Override
    public void render(MpPixiRenderer renderer) {
        RenderBatch batch = renderer.getRenderBatch();
        for (int i = 0; i < children.size(); i++) {
            batch.render(children.get(i));
        }
    }

    /** Runs doBeforeChildrenDispose, disposes the children, then this container. */
    @Override
    public void dispose() {
        if (isDisposed()) return;
        doBeforeChildrenDispose();
        // Iterates a copy because each disposed child removes itself from children.
        for (DisplayObject child : new ArrayList<>(children)) {
            child.dispose();
        }
        // doDispose and removal from the parent run only after the children are gone.
        super.dispose();
    }

    protected void doBeforeChildrenDispose() {
    }
}
