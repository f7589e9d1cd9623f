// Stand-in for GeckoLib's GeoVertex: one corner of a baked quad, in block units.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position) {
}
