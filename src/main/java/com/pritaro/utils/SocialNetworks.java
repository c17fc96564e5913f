/*
 * Declares an empty class with no members.
 */
package com.pritaro.utils;

public class SocialNetworks {
}
