/*
 * One entry in a directory walk: absolute path, bare name, whether it is a directory, and its
 * depth, where entries directly under the scan root have depth 0.
 */
package com.jallaren.antivirus.scan;

class FileNode {
    public boolean isDirectory;

    public String path;

    public String name;

    public int depth;

    FileNode(String path, String name, boolean isDirectory, int depth) {
        this.isDirectory = isDirectory;
        this.path = path;
        this.name = name;
        this.depth = depth;
    }
}
