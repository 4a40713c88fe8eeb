/*
 * Holds two fixed string tables: seven preset chat phrases and three lines of player support
 * contact text.
 */
package com.solnonia.widget;

public final class SupportMessages {

    public static final String[] chatPhrases = {
        "\u5927\u5bb6\u597d\uff0c\u6211\u662f\u65b0\u624b\uff0c\u53ef\u4ee5\u6559\u6559\u6211\u600e\u4e48\u73a9\u5417\uff1f",
        "\u6211\u73b0\u5728\u6709\u4e8b\uff0c\u4e00\u4f1a\u518d\u548c\u60a8\u8054\u7cfb\u3002",
        "\u6211\u662fGG\uff0c\u6c42\u52a0\u597d\u53cb\uff0c\u6c42\u5173\u7231\u3002O(\u2229_\u2229)O\u54c8\u54c8~",
        "\u6211\u662fMM\uff0c\u6c42\u52a0\u597d\u53cb\uff0c\u6c42\u5173\u7231\u3002(*^__^*) \u563b\u563b\u2026",
        "\u6211\u53bb\u5403\u996d\u4e86\uff0c\u4e00\u4f1a\u518d\u8054\u7cfb\u3002",
        "\u519b\u56e2\u62db\u4eba\uff0c\u6709\u610f\u8005\u8bf7\u8054\u7cfb\u3002",
        "\u96c6\u4e2d\u706b\u529b\uff0c\u8ddf\u6211\u6765\uff0c\u6253\u4ed6\u4e2a\u843d\u82b1\u6d41\u6c34\u3002"
    };
    public static final String[] contactInfo = {
        "\u6e38\u620f\u670d\u52a1\u65b9\u5f0f:\u6e38\u620f\u7c7b\u79c1\u5bc6\u9891\u9053/GM\u5185\u5bb9.",
        "\u5ba2\u670d\u90ae\u7bb1:service@mail.example",
        "\u5ba2\u670d\u7535\u8bdd:000 - 00000000"
    };
}
