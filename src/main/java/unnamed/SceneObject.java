package unnamed;

/** Base of the objects a cut scene places on the map; only the position is shared. */
public abstract class SceneObject {
    public int posX, posY;
}
