// Stand-in for DataFixerUpper's Type: a data-fixer type descriptor; nothing is fixed here (the mod passes null).
package com.mojang.datafixers.types;

public abstract class Type<A> {}
