/*
 * Registers a head-slot renderer for one item with the Curios client registry, reaching that API
 * only through reflection so nothing breaks when Curios is absent. register looks up the registry
 * and renderer interface by name, builds a dynamic proxy that implements the interface, and hands
 * it to the static register(Item, Supplier) through a supplier. The proxy's handler answers only
 * calls named render. It takes its inputs from fixed argument positions, pins the pose to the
 * humanoid head and draws the stack in the HEAD display context.
 */
package cn.lanvovik.reverse_mc.client.curios;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 客户端 Curios 头饰渲染器注册。
 * 通过反射访问 Curios 渲染 API，Curios 不存在时不注册。
 */
@OnlyIn(Dist.CLIENT)
public final class HatCurioRenderer {
    private HatCurioRenderer() {}

    public static void register(Item hatItem) {
        try {
            Class<?> registryClass = Class.forName("top.theillusivec4.curios.api.client.CuriosRendererRegistry");
            Class<?> iCurioRendererClass = Class.forName("top.theillusivec4.curios.api.client.ICurioRenderer");

            // A single proxy instance is created per registration; the supplier below hands out
            // this same object on every call.
            Object rendererProxy = Proxy.newProxyInstance(
                    iCurioRendererClass.getClassLoader(),
                    new Class[]{iCurioRendererClass},
                    new HatRenderInvocationHandler()
            );

            // getMethod needs a public method with exactly (Item, Supplier) parameters; any other
            // signature throws NoSuchMethodException, which the catch below swallows.
            Method registerMethod = registryClass.getMethod("register", Item.class, Supplier.class);
            Supplier<Object> supplier = () -> rendererProxy;
            registerMethod.invoke(null, hatItem, supplier);
        } catch (ReflectiveOperationException ignored) {
            // Curios 未加载或渲染 API 不匹配时静默跳过
        }
    }

    private static class HatRenderInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Calls to every other interface method do nothing and return null.
            if (!"render".equals(method.getName())) return null;

            // Argument order is assumed to be: 0 stack, 1 slot context, 2 pose stack, 3
            // render-layer parent, 4 buffer source, 5 packed light.
            ItemStack stack = (ItemStack) args[0];
            PoseStack poseStack = (PoseStack) args[2];
            MultiBufferSource bufferSource = (MultiBufferSource) args[4];
            int packedLight = (Integer) args[5];

            LivingEntity entity = null;
            try {
                // The entity is read through a public no-argument method named entity on the
                // context's runtime class; any lookup or call failure leaves entity null.
                Method entityMethod = args[1].getClass().getMethod("entity");
                entity = (LivingEntity) entityMethod.invoke(args[1]);
            } catch (Exception ignored) {}

            // Without an entity there is no level, id or overlay to pass to renderStatic, so
            // nothing is drawn.
            if (entity == null) return null;

            // Paired with popPose at the end, so the head and item transforms do not leak into
            // later layers.
            poseStack.pushPose();

            // 将 HEAD 部位的 ModelPart 变换压入矩阵，使物品固定在头骨上
            if (args[3] instanceof RenderLayerParent<?, ?> rlp
                    && rlp.getModel() instanceof HumanoidModel<?> humanoid) {
                humanoid.head.translateAndRotate(poseStack);
            }

            // 定位：translate 向上 + rotate 180 + scale 0.625
            poseStack.translate(0, -0.25f, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
            // Taken together, the 180° yaw and the negative Y/Z scales equal a half-turn about Z
            // at uniform size 0.625.
            poseStack.scale(0.625f, -0.625f, -0.625f);

            // Not left-handed, overlay from the entity with zero white flash, and the entity id as
            // the seed.
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    entity, stack, ItemDisplayContext.HEAD, false,
                    poseStack, bufferSource, entity.level(),
                    packedLight, LivingEntityRenderer.getOverlayCoords(entity, 0f), entity.getId()
            );

            poseStack.popPose();
            return null;
        }
    }
}
