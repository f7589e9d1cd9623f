// Stand-in for Minecraft's PackOutput: the folder generated data is written under (not kept: the providers here write nothing).
package net.minecraft.data;

import java.nio.file.Path;

public class PackOutput {
    public PackOutput(Path outputFolder) {}
}
