// Stand-in for Minecraft's EntityModelSet: bakes model layers; every layer here is a humanoid/player part tree with no cubes.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    private static final String[] PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "left_pants", "right_pants"};

    /**
     * Minecraft throws for an unknown layer; this never does.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Map<String, ModelPart> children = new HashMap<>();
        for (String name : PARTS) children.put(name, new ModelPart(List.of(), Map.of()));
        return new ModelPart(List.of(), children);
    }
}
