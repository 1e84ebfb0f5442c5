/*
 * Lists the four key layouts that KeyboardView can build.
 */
package studio.galvotec.keys

enum class Mode { KO, EN, NUM, SYM }
