package com.calrilin.legends.uniwebview;

public final class R
{
}
