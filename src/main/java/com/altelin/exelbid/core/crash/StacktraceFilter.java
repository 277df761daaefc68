/*
 * Accepts only file names ending in .stacktrace, so only saved crash traces are listed.
 */
package com.altelin.exelbid.core.crash;

import java.io.File;
import java.io.FilenameFilter;

final class StacktraceFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        return name.endsWith(".stacktrace");
    }
}
