package com.talletia.filexplorer;

/**
 * A background file copy, handed to OnTaskCompleteListener when it completes. Nothing in the app
 * starts one, so it has no members of its own.
 */
public class AsyncCopier {
}
