/* Stand-in for the Vungle SDK's ad configuration (see Vungle). */
package com.vungle.warren;

public class AdConfig
{
}
