/*
 * Runs script functions declared in documents for a given call context. functionItemExecute
 * returns an empty result if the executor was destroyed or the calling frame is detached, and
 * otherwise hands the element to a ContainerLoader that loads and runs it. getFunctions turns a
 * possibly dotted name into the document container that owns it and looks the function up there.
 * onDestroy sets a flag that turns every later execution into an empty result.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class FunctionExecutor
{
    public MOMLContext momlContext;
    /**
     * Set once by onDestroy and never cleared, so an executor cannot be used again afterwards.
     */
    private boolean destroyed;
    /**
     * Directory part of the last path given to setRelativePath; empty until then.
     */
    private String relativePath = "";

    public FunctionExecutor(MOMLContext context)
    {
        momlContext = context;
    }

    private String runFunction(CallContext callcontext, MOMLElement momlelement, String command)
    {
        // The element's target attribute is handed to the loader, and the static release runs
        // right after each load.
        ContainerLoader loader = new ContainerLoader(momlContext, callcontext, momlelement.getAttrValue("target"));
        String result = loader.load(momlelement.getRelativePath(), command);
        ContainerLoader.release();
        return result;
    }

    public final String functionItemExecute(CallContext callcontext, FunctionElement functionelement, String command)
    {
        String result;
        if (destroyed)
        {
            result = "";
        }
        else
        {
            MOMLUIFrameLayout parent = callcontext.getParent();
            // A frame other than the root that has no superView counts as detached, so the command
            // is skipped with an empty result instead of being run.
            if (parent != null && !parent.id.equals("root") && parent.superView == null)
            {
                new StringBuilder("null: ").append(functionelement.getAttrValue("cmd"));
                Logger.flush();
                result = "";
            } else
            {
                result = runFunction(callcontext, functionelement, command);
            }
        }
        return result;
    }

    public String getFunctionContainerFullPath(CallContext callcontext, String funcName)
    {
        MOMLUIContainer container = ContainerUtils.findDocumentContainer(callcontext.getParent());
        if (container != null)
        {
            // Joins the container's full id and the name with a dot, so id "main" and "run" give
            // "main.run"; without a container the bare name is returned.
            return String.format("%s.%s", new Object[] {
                container.getFullId(), funcName
            });
        } else
        {
            return funcName;
        }
    }

    public FunctionSet getFunctions(CallContext callcontext, String functionName)
    {
        MOMLUIFrameLayout parent = callcontext.getParent();
        // The prefix is 9 characters long, so "function.a.b.run" becomes "a.b.run"; the part
        // before the last dot, "a.b", is resolved as a container path and "run" is looked up
        // there.
        if (functionName.startsWith("function."))
        {
            functionName = functionName.substring(9);
        }
        int i = functionName.lastIndexOf(".");
        if (i != -1)
        {
            String containerPath = functionName.substring(0, i);
            i++;
            functionName = functionName.substring(i);
            parent = FrameResolver.resolve(callcontext, containerPath, false);
            // A container path that cannot be resolved yields null rather than falling back to the
            // caller's own frame.
            if (parent == null)
            {
                return null;
            }
        }
        MOMLUIContainer container = ContainerUtils.findDocumentContainer(parent);
        if (container != null)
        {
            FunctionTable functions = container.getFunctions();
            if (functions != null)
            {
                return functions.find(functionName);
            }
        }
        return null;
    }

    public String getRelativePath()
    {
        return relativePath;
    }

    public void onDestroy()
    {
        destroyed = true;
    }

    public void setRelativePath(String s)
    {
        if (s == null)
        {
            return;
        }
        // Without a slash the whole value is kept; with one only the directory is kept, so
        // "pages/main.xml" gives "pages", while null leaves the old value.
        if (!s.contains("/"))
        {
            relativePath = s;
        } else
        {
            relativePath = s.substring(0, s.lastIndexOf("/"));
            return;
        }
    }
}
