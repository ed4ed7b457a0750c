package com.df.artemis.utils;

import com.sksamuel.diffpatch.DiffMatchPatch;

/**
 * Google's diff-match-patch under the name that the updater uses.
 */
public class diff_match_patch extends DiffMatchPatch {
}
