package com.calrilin.legends.google;

public final class R
{
}
