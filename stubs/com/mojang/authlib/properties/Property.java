// Stand-in for authlib's Property: one named profile property (e.g. "textures") with its value.
package com.mojang.authlib.properties;

/**
 * No signature field, unlike authlib's Property.
 */
public record Property(String name, String value) {}
