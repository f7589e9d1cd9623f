// Stand-in for NeoForge's ExistingFileHelper: tells data providers which resource files already exist (not consulted here).
package net.neoforged.neoforge.common.data;

public class ExistingFileHelper {
}
