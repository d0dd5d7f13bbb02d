package com.valdavio.replicapp.utils.image;

/**
 * Image loader type. RightMenuSection only declares a field of it; images load through ImageDAO.
 */
public class ImageLoader {
}
