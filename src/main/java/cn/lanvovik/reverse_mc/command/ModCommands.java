/*
 * Registers the mod's Brigadier commands and carries them out against shared server state: a
 * static success rate on HoffmannKnotItem, per-level StormData, and storm and syndrome helpers in
 * ModEvents. Each handler returns 1 on success and 0 on failure, and reports through the command
 * source. The fail helper handles validation messages. Brigadier merges literal nodes that share a
 * name, so both weather registrations attach storm and clear under one weather node.
 */
package cn.lanvovik.reverse_mc.command;

import cn.lanvovik.reverse_mc.event.ModEvents;
import cn.lanvovik.reverse_mc.item.HoffmannKnotItem;
import cn.lanvovik.reverse_mc.network.OpenBlacklistScreenPayload;
import cn.lanvovik.reverse_mc.network.StormSettingsPayload;
import cn.lanvovik.reverse_mc.storm.StormData;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStages;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All reverse_mc commands:
 * /reverse hoffmann_knot set <double> — set the success rate
 * /reverse storm natural <bool> — enable/disable natural storms
 * /reverse effect storm_syndrome <level> [target] — set a player's storm syndrome stage
 * /reverse config — sync storm settings and open the blacklist screen
 * /weather storm — start a storm immediately
 * /weather clear — stop the current storm, or otherwise set clear weather
 */
public class ModCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Where the permission check sits differs between branches. For hoffmann_knot and storm it
        // is on the argument node. For storm_syndrome it is on the literal. config has no check at
        // all.
        dispatcher.register(Commands.literal("reverse")
                /* ---- hoffmann_knot set ---- */
                .then(Commands.literal("hoffmann_knot")
                        .then(Commands.literal("set")
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg())
                                        .requires(src -> src.hasPermission(2))
                                        .executes(ModCommands::setSuccessRate))))

                /* ---- storm natural ---- */
                .then(Commands.literal("storm")
                        .then(Commands.literal("natural")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .requires(src -> src.hasPermission(2))
                                        .executes(ModCommands::setNaturalStorm))))

                /* ---- effect storm_syndrome <level> [target] ---- */
                .then(Commands.literal("effect")
                        .then(Commands.literal("storm_syndrome")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.argument("level", IntegerArgumentType.integer())
                                        .executes(ctx -> effectStormSyndrome(ctx, null))
                                        .then(Commands.argument("target", EntityArgument.player())
                                                .executes(ctx -> effectStormSyndrome(ctx, EntityArgument.getPlayer(ctx, "target")))))))

                /* ---- config ---- */
                .then(Commands.literal("config")
                        .executes(ModCommands::openConfigGui)));

        /* ---- weather storm (start storm now) ---- */
        dispatcher.register(Commands.literal("weather")
            .requires(src -> src.hasPermission(2))
            .then(Commands.literal("storm")
                .executes(ModCommands::startStormCmd)));

        /* ---- weather clear (stop storm, or clear weather) ---- */
        dispatcher.register(Commands.literal("weather")
            .requires(src -> src.hasPermission(2))
            .then(Commands.literal("clear")
                .executes(ModCommands::clearWeatherCmd)));
    }

    /**
     * Takes a percentage from 0.01 to 100 and stores it as a fraction; for example, 25 becomes
     * 0.25. The reply echoes the percentage to four decimals.
     */
    private static int setSuccessRate(CommandContext<CommandSourceStack> ctx) {
        double value = DoubleArgumentType.getDouble(ctx, "value");
        if (value < 0.01 || value > 100)
            return fail(ctx, "command.reverse_mc.hoffmann_knot.invalid");
        // This is a static field, so the new rate applies to every level in the running server.
        HoffmannKnotItem.globalSuccessRate = value / 100.0;
        ctx.getSource().sendSuccess(() -> Component.translatable("command.reverse_mc.hoffmann_knot.set", String.format("%.4f", value)), true);
        return 1;
    }

    private static int setNaturalStorm(CommandContext<CommandSourceStack> ctx) {
        boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
        // Always acts on the overworld's StormData, whatever dimension the caller is in.
        ServerLevel overworld = ctx.getSource().getServer().overworld();
        StormData data = StormData.get(overworld);
        data.setNaturalStorm(enabled);
        // Turning storms off also zeroes both stored schedule ticks. Turning them on leaves those
        // ticks as they were.
        if (!enabled) {
            data.setNextStormScheduledTick(0L);
            data.setNextNaturalStormTick(0L);
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(enabled ? "command.reverse_mc.storm.natural.enabled" : "command.reverse_mc.storm.natural.disabled"), true);
        return 1;
    }

    private static int openConfigGui(CommandContext<CommandSourceStack> ctx) {
        // Only players can run this. The console and command blocks get 0 with no message.
        if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
            // Settings go out before the open request on the same connection, so the client
            // already holds the current values when the screen opens.
            PacketDistributor.sendToPlayer(sp, StormSettingsPayload.current());
            PacketDistributor.sendToPlayer(sp, new OpenBlacklistScreenPayload());
            return 1;
        }
        return 0;
    }

    private static int startStormCmd(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        // Checks the caller's level, not the overworld, so the command fails unless it is run from
        // the overworld.
        if (level.dimension() != Level.OVERWORLD) {
            ctx.getSource().sendFailure(Component.translatable("command.reverse_mc.weather.storm.overworld_only"));
            return 0;
        }
        StormData data = StormData.get(level);
        // Refusing while a storm is active keeps startStorm from being called twice.
        if (data.isStormActive()) {
            ctx.getSource().sendFailure(Component.translatable("command.reverse_mc.weather.storm.already_active"));
            return 0;
        }
        ModEvents.startStorm(level, data);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.reverse_mc.weather.storm.summoned"), true);
        return 1;
    }

    private static int clearWeatherCmd(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().getLevel();
        // Has no dimension check and uses the StormData of whichever level the caller is in.
        StormData data = StormData.get(level);
        if (data.isStormActive()) {
            ModEvents.endStorm(level, data);
            ctx.getSource().sendSuccess(() -> Component.translatable("command.reverse_mc.weather.storm.cleared"), true);
        } else {
            // Applies vanilla clear weather: 6000 ticks of clear time, no rain time, and rain and
            // thunder both off.
            level.setWeatherParameters(6000, 0, false, false);
            ctx.getSource().sendSuccess(() -> Component.translatable("command.reverse_mc.weather.cleared"), true);
        }
        return 1;
    }

    private static int effectStormSyndrome(CommandContext<CommandSourceStack> ctx, ServerPlayer explicitTarget) {
        int level = IntegerArgumentType.getInteger(ctx, "level");
        // The accepted range is 0 up to and including STAGE_COUNT.
        if (level < 0 || level > SyndromeStages.STAGE_COUNT)
            return fail(ctx, "command.reverse_mc.effect.syndrome.invalid");

        ServerPlayer target = explicitTarget;
        // With no explicit target, the caller must be a player.
        if (target == null) {
            if (!(ctx.getSource().getEntity() instanceof ServerPlayer p))
                return fail(ctx, "command.reverse_mc.effect.syndrome.no_player");
            target = p;
        }

        ModEvents.forceStormSyndromeStage(target, level);
        final int finalLevel = level;
        // target is reassigned above, so the message lambda needs an effectively final copy.
        final ServerPlayer finalTarget = target;
        ctx.getSource().sendSuccess(() -> Component.translatable("command.reverse_mc.effect.syndrome.set", finalLevel, finalTarget.getDisplayName()), true);
        return 1;
    }

    /**
     * Sends the translated failure and returns 0, so a handler can return its result directly.
     */
    private static int fail(CommandContext<CommandSourceStack> ctx, String key) {
        ctx.getSource().sendFailure(Component.translatable(key));
        return 0;
    }
}
