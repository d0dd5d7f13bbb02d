package com.allemex.core.media.format;

/**
 * Generic checked media exception
 * 
 */
public class MediaException extends Exception {

    /**
     * The UID
     */
    private static final long serialVersionUID = 8347518283428400964L;

    
    /**
     * The default constructor
     */
    public MediaException() {

    }

    
    /**
     * The extended constructor
     * 
     * @param message The error message
     * @param cause The root cause
     */
    public MediaException(final String message, final Throwable cause) {
        
        // Keeps the cause, so the original failure stays reachable through getCause().
        super(message, cause);
    }

    
    /**
     * The extended constructor
     * 
     * @param message The error message
     */
    public MediaException(final String message) {
        
        super(message);
    }

    
    /**
     * The extended constructor
     * 
     * @param cause The root cause
     */
    public MediaException(final Throwable cause) {
        
        // Throwable takes the message from the cause's toString(), or leaves it null when the
        // cause is null.
        super(cause);
    }

}
