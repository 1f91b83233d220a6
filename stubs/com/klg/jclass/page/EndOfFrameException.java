/* Stand-in for the page-layout library: thrown when a frame is full. This stand-in never fills a frame. */
package com.klg.jclass.page;

public class EndOfFrameException extends RuntimeException {
    public EndOfFrameException(String message) {
        super(message);
    }
}
