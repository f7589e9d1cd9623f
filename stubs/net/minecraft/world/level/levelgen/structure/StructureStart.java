// Stand-in for Minecraft's StructureStart: a placed structure and its pieces (none are generated here).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(List.of());

    private final List<StructurePiece> pieces;

    public StructureStart(List<StructurePiece> pieces) {
        this.pieces = pieces;
    }

    public List<StructurePiece> getPieces() { return pieces; }

    public boolean isValid() { return !pieces.isEmpty(); }
}
