/*
 * Tracks the managers currently being constructed on a stack of names. start logs a cycle when the
 * name is already present; finish logs when the top name differs and pops regardless.
 */
package com.alvolor.solitaireandroid.core;

import com.alvolor.sharedlibs.utils.Log;

import java.util.Stack;

public class ManagerInstantiateRecorder
{
    private static Stack stack = new Stack();

    public static void finishInitialization(String managerName)
    {
        // lastElement throws on an empty stack, so each finish needs an earlier start.
        String lastOne = (String)stack.lastElement();
        if (!lastOne.equals(managerName)) Log.e("ManagerInstantiateRecorder", "Strange " + managerName);
        stack.pop();
    }

    public static void startInitialization(String managerName)
    {
        if (stack.contains(managerName)) Log.e("ManagerInstantiateRecorder", "Cycle " + managerName);
        stack.push(managerName);
    }
}
