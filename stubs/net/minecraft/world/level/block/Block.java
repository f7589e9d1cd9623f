// Stand-in for Minecraft's Block: a block kind with its state definition and default state.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(values -> new BlockState(this, values));
        registerDefaultState(stateDefinition.any());
    }

    /** Block codecs carry no data here: decoding builds the block from default properties. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    /** The numeric id of a state (given out on first use; air is 0). */
    public static int getId(BlockState state) {
        if (state == null) return 0;
        synchronized (STATES_BY_ID) {
            if (STATES_BY_ID.isEmpty()) {
                STATES_BY_ID.add(Blocks.AIR.defaultBlockState());
                IDS.put(Blocks.AIR.defaultBlockState(), 0);
            }
            // A state seen for the first time is appended with the next free id, so numbers follow
            // call order and can differ between runs, unlike Minecraft, where state ids are fixed
            // when blocks are registered.
            return IDS.computeIfAbsent(state, s -> {
                STATES_BY_ID.add(s);
                return STATES_BY_ID.size() - 1;
            });
        }
    }

    /** The state with this id, or air when the id was never given out. */
    public static BlockState stateById(int id) {
        synchronized (STATES_BY_ID) {
            if (id > 0 && id < STATES_BY_ID.size()) return STATES_BY_ID.get(id);
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** A shape from pixel coordinates (0 to 16 per block). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public MutableComponent getName() {
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatable(key == null ? "block.unregistered" : "block." + key.getNamespace() + "." + key.getPath());
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    @Override
    public String toString() {
        Object key = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (key != null ? key : getClass().getSimpleName()) + "}";
    }
}
