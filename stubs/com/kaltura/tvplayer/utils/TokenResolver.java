// Stand-in for Kaltura tvplayer's com.kaltura.tvplayer.utils.TokenResolver (not served on Maven
// Central): turns the tokens in a text into their values.
package com.kaltura.tvplayer.utils;

public interface TokenResolver {
    String resolve(String text);
}
