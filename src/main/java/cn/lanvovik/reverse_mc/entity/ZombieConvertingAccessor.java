package cn.lanvovik.reverse_mc.entity;

/**
 * 访问器: 读写实体内部的 converting 状态 (由 mixin 实现).
 */
public interface ZombieConvertingAccessor {
    /**
     * The reverseMc$ prefix keeps the mixin-added members from clashing with names already on the
     * target class.
     */
    boolean reverseMc$isConverting();
    void reverseMc$setConverting(boolean value);
}
