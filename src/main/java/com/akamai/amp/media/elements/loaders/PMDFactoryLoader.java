package com.akamai.amp.media.elements.loaders;

import android.net.Uri;

import com.akamai.amp.media.elements.MediaResource;

/**
 * Tells the media a PMD (progressive media download) factory plays: a ".pmd" resource.
 */
public class PMDFactoryLoader {

    public static boolean canHandle(MediaResource resource) {
        String extension = resource.getExtension();
        if (extension != null) {
            return extension.toLowerCase().endsWith("pmd");
        }
        String url = resource.getResourceUrl();
        String path = url == null ? null : Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".pmd");
    }
}
