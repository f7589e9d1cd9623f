/*
 * Finds the Curios API classes and methods by name once, caches them, and uses them to read,
 * search and fill the "head" slot group of a player's curio inventory, and to register a hat item
 * as a curio. Each public method first calls ensureInit and gives a neutral result (false, an
 * empty stack, or nothing) when that lookup failed. The three slot methods follow the same chain:
 * the inventory result is checked with isPresent and get, its getCurios map yields the "head"
 * handler, and that handler's stack handler is read slot by slot. Registration passes Curios a
 * dynamic proxy answered by CurioItemInvocationHandler.
 */
package cn.lanvovik.reverse_mc.curios;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Soft Curios API integration for the hat feature via full reflection.
 *
 * Entirely reflective — if Curios is absent, Curios classes are never
 * loaded by the JVM, preventing verifier failures.
 */
public final class HatCuriosHelper {

    /**
     * Logs only two things: a failed lookup and a failed registration.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("reverse_mc:curios-reflect");

    private HatCuriosHelper() {}

    // ── Cached reflection objects ───────────────────────────────────────

    // CuriosApi (static methods)
    private static Class<?> curiosApiClass;
    /**
     * Invoked with a null receiver because it is static; its result is probed through isPresent
     * and get.
     */
    private static Method curiosApiGetCuriosInventory;

    // ICuriosItemHandler
    private static Class<?> iCuriosItemHandlerClass;
    private static Method handlerGetCurios;        // Map<String, ICurioStacksHandler>
    private static Method handlerSetEquippedCurio; // void setEquippedCurio(String, int, ItemStack)

    // ICurioStacksHandler
    private static Class<?> iCurioStacksHandlerClass;
    private static Method stacksHandlerGetStacks;  // IDynamicStackHandler

    // IDynamicStackHandler
    private static Class<?> iDynamicStackHandlerClass;
    /**
     * Used as a pair: getSlots sets the loop bound, and getStackInSlot reads indices 0 through
     * that bound minus one.
     */
    private static Method dynamicGetSlots;
    private static Method dynamicGetStackInSlot;

    // SlotContext
    private static Class<?> slotContextClass;
    private static Constructor<?> slotContextCtor;
    private static Method slotContextEntity;

    // ICurioItem
    private static Class<?> iCurioItemClass;

    // Lifecycle flags
    private static boolean initialized = false;
    /**
     * This is true only when every lookup in ensureInit resolved, and it gates every public
     * method.
     */
    private static boolean initSucceeded = false;

    // ── Init ───────────────────────────────────────────────────────────

    /**
     * Ensures all reflection handles are initialized.
     * Called lazily on first use.
     */
    private static synchronized void ensureInit() {
        // Synchronized so that only one caller does the lookup; later calls return here at once.
        if (initialized) return;
        // Set before the attempt, so a failed lookup is never retried and its warning is logged
        // only once.
        initialized = true;
        try {
            // If Curios is absent, this throws ClassNotFoundException, which is caught below.
            curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            curiosApiGetCuriosInventory = curiosApiClass.getMethod(
                    "getCuriosInventory", LivingEntity.class);

            iCuriosItemHandlerClass = Class.forName(
                    "top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            handlerGetCurios = iCuriosItemHandlerClass.getMethod("getCurios");
            handlerSetEquippedCurio = iCuriosItemHandlerClass.getMethod(
                    "setEquippedCurio", String.class, int.class, ItemStack.class);

            iCurioStacksHandlerClass = Class.forName(
                    "top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler");
            stacksHandlerGetStacks = iCurioStacksHandlerClass.getMethod("getStacks");

            iDynamicStackHandlerClass = Class.forName(
                    "top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler");
            dynamicGetSlots = iDynamicStackHandlerClass.getMethod("getSlots");
            dynamicGetStackInSlot = iDynamicStackHandlerClass.getMethod("getStackInSlot", int.class);

            slotContextClass = Class.forName(
                    "top.theillusivec4.curios.api.SlotContext");
            slotContextCtor = slotContextClass.getConstructor(
                    String.class, LivingEntity.class, int.class, boolean.class, boolean.class);
            slotContextEntity = slotContextClass.getMethod("entity");

            iCurioItemClass = Class.forName(
                    "top.theillusivec4.curios.api.type.capability.ICurioItem");

            // Reached only if every class, method and constructor above was found; a single
            // missing one disables the whole integration.
            initSucceeded = true;
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("HatCuriosHelper reflection init failed — Curios integration disabled: {}", e.toString());
            initSucceeded = false;
        }
    }

    // ── Query ──────────────────────────────────────────────────────────

    /**
     * Checks whether the player is already wearing the given hat item in the Curios head slot.
     */
    public static boolean isWearingInHeadSlot(Player player, Item hatItem) {
        ensureInit();
        if (!initSucceeded) return false;
        try {
            Object optional = curiosApiGetCuriosInventory.invoke(null, player);
            // isPresent and get are looked up on the runtime class of the returned object on every
            // call; they are not cached.
            boolean present = (boolean) optional.getClass().getMethod("isPresent").invoke(optional);
            if (!present) return false;
            Object handler = optional.getClass().getMethod("get").invoke(optional);
            Map<?, ?> curios = (Map<?, ?>) handlerGetCurios.invoke(handler);
            // "head" is the slot identifier used as the map key; a player with no head slot type
            // gets false.
            Object headHandler = curios.get("head");
            if (headHandler == null) return false;
            Object stacks = stacksHandlerGetStacks.invoke(headHandler);
            int slots = (int) dynamicGetSlots.invoke(stacks);
            // This scans in order and stops at the first stack holding hatItem; item count and
            // components are not compared.
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) dynamicGetStackInSlot.invoke(stacks, i);
                if (stack.is(hatItem)) return true;
            }
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown inside Curios itself arrive wrapped as InvocationTargetException,
            // so they also end up here as false.
            return false;
        }
        return false;
    }

    // ── Equip ──────────────────────────────────────────────────────────

    /**
     * Attempts to equip the given ItemStack into the first available Curios "head" slot.
     */
    public static boolean equipToCuriosHeadSlot(Player player, ItemStack hatStack) {
        ensureInit();
        if (!initSucceeded) return false;
        try {
            Object optional = curiosApiGetCuriosInventory.invoke(null, player);
            boolean present = (boolean) optional.getClass().getMethod("isPresent").invoke(optional);
            if (!present) return false;
            Object handler = optional.getClass().getMethod("get").invoke(optional);
            Map<?, ?> curios = (Map<?, ?>) handlerGetCurios.invoke(handler);
            Object headHandler = curios.get("head");
            if (headHandler == null) return false;
            Object stacks = stacksHandlerGetStacks.invoke(headHandler);
            int slots = (int) dynamicGetSlots.invoke(stacks);
            // The first empty slot wins: for slots [hat, empty, empty] the stack goes into index
            // 1. Occupied slots are never replaced.
            for (int i = 0; i < slots; i++) {
                ItemStack existing = (ItemStack) dynamicGetStackInSlot.invoke(stacks, i);
                if (existing.isEmpty()) {
                    // A copy is passed, so the curio slot and the caller's stack are separate
                    // objects; the caller's stack is not shrunk here.
                    handlerSetEquippedCurio.invoke(handler, "head", i, hatStack.copy());
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            return false;
        }
        // This is reached when every head slot is occupied, or when there are zero head slots.
        return false;
    }

    /**
     * Returns a copy of the first head-slot stack holding hatItem, or ItemStack.EMPTY, so changing
     * the result does not touch the equipped stack.
     */
    public static ItemStack getHatFromCuriosHeadSlot(Player player, Item hatItem) {
        ensureInit();
        if (!initSucceeded) return ItemStack.EMPTY;
        try {
            Object optional = curiosApiGetCuriosInventory.invoke(null, player);
            boolean present = (boolean) optional.getClass().getMethod("isPresent").invoke(optional);
            if (!present) return ItemStack.EMPTY;
            Object handler = optional.getClass().getMethod("get").invoke(optional);
            Map<?, ?> curios = (Map<?, ?>) handlerGetCurios.invoke(handler);
            Object headHandler = curios.get("head");
            if (headHandler == null) return ItemStack.EMPTY;
            Object stacks = stacksHandlerGetStacks.invoke(headHandler);
            int slots = (int) dynamicGetSlots.invoke(stacks);
            for (int i = 0; i < slots; i++) {
                ItemStack stack = (ItemStack) dynamicGetStackInSlot.invoke(stacks, i);
                if (stack.is(hatItem)) return stack.copy();
            }
        } catch (ReflectiveOperationException e) {
            return ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }

    // ── Registration via Proxy ──────────────────────────────────────────

    /**
     * Dynamically registers an ICurioItem for the given hat item via a dynamic Proxy.
     */
    public static void registerCurioItem(Item hatItem) {
        ensureInit();
        if (!initSucceeded) return;
        try {
            // registerCurio is looked up here rather than in ensureInit, so if it is missing only
            // registration fails, with its own warning.
            Method registerCurio = curiosApiClass.getMethod(
                    "registerCurio", Item.class, iCurioItemClass);

            // The interface's own class loader is used so that the proxy class can see ICurioItem.
            Object proxy = Proxy.newProxyInstance(
                    iCurioItemClass.getClassLoader(),
                    new Class[]{iCurioItemClass},
                    new CurioItemInvocationHandler());

            registerCurio.invoke(null, hatItem, proxy);
        } catch (ReflectiveOperationException e) {
            LOGGER.warn("Failed to register ICurioItem via reflection: {}", e.toString());
        }
    }

    /**
     * InvocationHandler that implements sensible defaults for ICurioItem methods.
     * All equip checks return true (hat can always be worn), and everything else
     * is a no-op default.
     */
    private static class CurioItemInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Dispatch is by method name only, so every overload of these four names gets the same
            // answer. Interface default methods are also routed here, so their own bodies never
            // run.
            String name = method.getName();
            // canEquip/canEquipFromUse always true
            if ("canEquipFromUse".equals(name)) return true;
            if ("canEquip".equals(name)) return true;
            // canUnequip always true
            if ("canUnequip".equals(name)) return true;
            // canSync always true
            if ("canSync".equals(name)) return true;
            // Default: return false/zero/null for anything else
            Class<?> rt = method.getReturnType();
            // For example, a boolean method other than the four named above returns false.
            if (rt == boolean.class || rt == Boolean.class) return false;
            if (rt == int.class || rt == Integer.class) return 0;
            return null;
        }
    }
}
