// Stand-in for GeckoLib's GeoBone: a bone of a baked GeckoLib model, with its cubes and child bones.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final List<GeoCube> cubes = new ArrayList<>();
    private final List<GeoBone> children = new ArrayList<>();

    public List<GeoCube> getCubes() { return cubes; }

    public List<GeoBone> getChildBones() { return children; }
}
