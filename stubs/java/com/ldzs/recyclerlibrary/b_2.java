/*
 * Stand-in for the ldzs recycler library's refresh mode: which pull loads more.
 */
package com.ldzs.recyclerlibrary;

public enum b_2 {
    PULL_FROM_END
}
