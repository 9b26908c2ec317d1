/*
 * Walks a directory tree for scanning in two ways. countFiles counts regular files breadth-first,
 * optionally only .apk files, and skips directories whose names start with a dot. The instance
 * queue is filled by start and drained with hasNext and next; taking a directory node from the
 * front expands its children into the queue, so deeper levels are listed only as next reaches
 * them.
 */
package com.jallaren.antivirus.scan;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

public class FileQueue {
    private Vector<FileNode> entries = new Vector<FileNode>();

    FileQueue() {
    }

    /**
     * Returns 0 when path cannot be listed. Dot-named files are still counted, and the suffix test
     * ignores case, so "Game.APK" counts when apkOnly is true.
     */
    public static int countFiles(String path, boolean apkOnly)
    {
      LinkedList<File> idList = new LinkedList<File>();
      idList.add(new File(path));
      int nFileTotalCount = 0;
      while (!idList.isEmpty())
      {
        File file = idList.remove(0);

        File[] files = file.listFiles();

        if (files != null)
        {
          for (int i = 0; i < files.length; i++)
          {
            if (files[i].isDirectory())
            {
              String fileName = files[i].getName();

              if(!fileName.startsWith("."))
              {
                idList.add(files[i]);
              }
              
            }
            else
            {
              if(apkOnly)
              {
            	  if(files[i].getName().toLowerCase().endsWith(".apk"))
            	  {
            		  ++nFileTotalCount;
            	  }
              }
              else
              {
            	  ++nFileTotalCount;
              }
              
            }
          }
        }
      }
      return nFileTotalCount;
    }
    
    /**
     * Each new file is inserted at position 0 and each new directory right after the files
     * inserted so far, so listing F1, D1, F2, D2 yields F2, F1, D2, D1 ahead of the older entries.
     * That keeps the walk mostly depth-first. Listing errors are printed and the node contributes
     * no children.
     */
    private void expandDirectory(FileNode node) {
        try {
            File[] files = new File(node.path).listFiles();

            if (files != null) {
                int directoryCount = 0;
                int index = 0;
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {
                        FileNode f = new FileNode(files[i].getAbsolutePath(),
                                files[i].getName(), false, node.depth + 1);
                        entries.insertElementAt(f, directoryCount);
                        index++;
                    } else if (files[i].isDirectory() && !files[i].getName().startsWith(".")) {
                        FileNode d = new FileNode(files[i].getAbsolutePath(),
                                files[i].getName(), true, node.depth + 1);

                        entries.insertElementAt(d, index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileNode next() {
        FileNode f = null;

        if (entries.size() != 0) {
            f = entries.elementAt(0);
            entries.remove(0);
            // A directory is expanded before it is returned, so its children are already at the
            // front when the caller next asks.
            if (f.isDirectory) {
                expandDirectory(f);
            }
        }

        return f;
    }

    /**
     * Clears any previous walk first. Root-level directories are expanded at once, including
     * dot-named ones, and are never returned by next themselves; their children come out at depth
     * 1.
     */
    public void start(String rootDirectory) {
        entries.removeAllElements();

        try {
            int directoryCount = 0;
            File files[] = new File(rootDirectory).listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {
                        FileNode file = new FileNode(
                                files[i].getAbsolutePath(), files[i].getName(), false, 0);
                        entries.insertElementAt(file, directoryCount);
                    } else if (files[i].isDirectory()) {
                        FileNode dir = new FileNode(
                                files[i].getAbsolutePath(), files[i].getName(), true, 0);

                        expandDirectory(dir);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasNext() {
        return !entries.isEmpty();
    }
}
