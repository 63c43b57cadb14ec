package org.fenmevex.moml.framework;

public final class R {
}
