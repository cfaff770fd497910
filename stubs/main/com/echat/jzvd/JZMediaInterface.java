package com.echat.jzvd;

/** Stand-in for the chat's video-player fork (not served): the engine a player plays through. */
public abstract class JZMediaInterface {
}
