package com.bytedance.ies.geckoclient;

/**
 * A downloaded package that must not be installed: bad name, wrong md5 or an entry outside the root.
 */
class UnExpectedFileException extends Exception {
    UnExpectedFileException(String message) {
        super(message);
    }
}
