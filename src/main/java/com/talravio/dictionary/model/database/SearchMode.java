/*
 * Three search modes, each setting at most one of two flags: EXACT sets isExact, STRICT_BOUNDARY
 * sets strictlyGreaterOrEqual, and BEST_GUESS sets neither.
 */
package com.talravio.dictionary.model.database;

public enum SearchMode {
    EXACT {
        @Override
        public boolean isExact() {
            return true;
        }
    },
    STRICT_BOUNDARY {
        @Override
        public boolean strictlyGreaterOrEqual() {
            return true;
        }
    },
    BEST_GUESS {

    };

    public boolean isExact() {
        return false;
    }

    public boolean strictlyGreaterOrEqual() {
        return false;
    }
}
