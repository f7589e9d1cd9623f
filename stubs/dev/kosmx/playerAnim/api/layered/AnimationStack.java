// Stand-in for PlayerAnimator's AnimationStack: a player's animation layers ordered by priority.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike PlayerAnimator, layers are only ordered here; nothing ticks them or poses bones.
 */
public class AnimationStack implements IAnimation {
    private record Layer(int priority, IAnimation animation) {}

    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        int i = 0;
        while (i < layers.size() && layers.get(i).priority() <= priority) i++;
        layers.add(i, new Layer(priority, layer));
    }

    public boolean removeLayer(IAnimation layer) { return layers.removeIf(l -> l.animation() == layer); }

    @Override
    public boolean isActive() {
        for (Layer l : layers) if (l.animation().isActive()) return true;
        return false;
    }
}
