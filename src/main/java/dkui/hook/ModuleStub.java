/*
 * Declares no fields or methods; ResourceEntry's constructor takes one as its argument.
 */
package dkui.hook;

public class ModuleStub {
}
