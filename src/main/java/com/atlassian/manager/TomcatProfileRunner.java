/*
 * Runs a profile's webapps in an embedded Tomcat built with Catalina's Embedded API, and sets up a
 * JNDI tree for them. createContainer writes conf/tomcat-users.xml and conf/web.xml under the work
 * dir, then builds the engine and a localhost host. deployWar adds one context per webapp to that
 * host, beforeDeploy attaches the engine plus HTTP and AJP connectors on the ports from
 * containerSettings, afterDeploy starts the server and stopContainer stops it. The embedded,
 * engine and host fields are set only in createContainer, so it must run before the other
 * container methods. createContext builds java:comp/env/jdbc in the InitialContext that
 * bindToContext later writes into.
 */
package com.atlassian.manager;

import com.atlassian.manager.profile.Profile;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Loader;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Embedded;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.ContextBindings;
import org.apache.naming.NamingContext;

public class TomcatProfileRunner extends AbstractProfileRunner
{
    private final static Log log = LogFactory.getLog(TomcatProfileRunner.class);

    private Host host;
    private Embedded embedded;
    private Engine engine;
    /**
     * Set only by createContext, so bindToContext needs createContext to have run first.
     */
    private InitialContext initialContext;

    public TomcatProfileRunner(Profile profile)
    {
        super(profile);
    }

    public void deployWar(File webappDir, String context, File war)
    {
        Context warContext;
        // "ROOT" maps to the empty context path, so that app serves at /; any other name, e.g.
        // "confluence", becomes /confluence, with webappDir as the document base.
        if (context.equals("ROOT"))
        {
            warContext = embedded.createContext("", webappDir.getAbsolutePath());
        }
        else
        {
            warContext = embedded.createContext("/" + context, webappDir.getAbsolutePath());
        }
        // Each webapp gets a loader of its own, since a loader starts with its one context, but
        // all of them sit over the launching classloader.
        Loader loader = embedded.createLoader(Thread.currentThread().getContextClassLoader());
        // Delegation makes the loader ask its parent first, so classes on the launcher's classpath
        // take precedence over copies inside the webapp.
        loader.setDelegate(true);
        warContext.setLoader(loader);
        // With reloading off, Tomcat does not watch the webapp's classes for changes.
        warContext.setReloadable(false);
        warContext.addWelcomeFile("index.jsp");
        host.addChild(warContext);
    }

    public void createContainer()
    {
        embedded = new Embedded();

        engine = embedded.createEngine();
        engine.setDefaultHost("localhost");
        // Tomcat's home is <work dir>/tomcat; both conf files are written there before Catalina
        // home is set, so they exist when the server starts.
        String tomcatHome = profile.getWorkDir() + "/tomcat";
        createTomcatUserFile(tomcatHome);
        createDefaultWebXml(tomcatHome);

        embedded.setCatalinaHome(tomcatHome);
        // MemoryRealm reads conf/tomcat-users.xml by default, which is why an empty users file is
        // written under Tomcat's home above.
        MemoryRealm memRealm = new MemoryRealm();
        embedded.setRealm(memRealm);
        // Webapps of this host resolve against <work dir>/webapps.
        host = embedded.createHost("localhost", profile.getWorkDir() + "/webapps");
        engine.addChild(host);
    }

    public void beforeDeploy()
    {
        try
        {
            // The engine has to be added before any connector, because Embedded attaches each new
            // connector to an engine that is already present.
            embedded.addEngine(engine);
            embedded.setUseNaming(false);

            // A null address listens on all interfaces; false selects plain HTTP rather than
            // HTTPS.
            Connector httpConnector = embedded.createConnector((InetAddress) null, containerSettings.getHttpPort(), false);
            httpConnector.setEnableLookups(false);
            embedded.addConnector(httpConnector);

            Connector ajpConnector = embedded.createConnector((InetAddress) null, containerSettings.getAjpPort(), "ajp");
            embedded.addConnector(ajpConnector);
            // Loading the Jasper class here makes a missing JSP engine fail now, inside this try,
            // rather than at the first JSP request.
            Class.forName("org.apache.jasper.compiler.JspRuntimeContext");
        }
        catch (Exception e)
        {
            // Any failure, checked or not, is rethrown unchecked, so the caller does not go on
            // with a half-built server.
            throw new RuntimeException("Error running tomcat:", e);
        }
    }

    public void afterDeploy()
    {
        try
        {
            // Embedded.start also starts every engine and connector added to it in beforeDeploy.
            embedded.start();
        }
        catch (LifecycleException e)
        {
            throw new RuntimeException("Error starting tomcat:", e);
        }
    }

    public void createContext()
    {
        try
        {
            initialContext = new InitialContext();
            // Parents have to exist before their children, so the tree is built in the order
            // java:comp, java:comp/env, java:comp/env/jdbc; each cast assumes the naming provider
            // returns Tomcat's NamingContext.
            initialContext.createSubcontext("java:comp");
            NamingContext comp = (NamingContext) initialContext.lookup("java:comp");
            comp.createSubcontext("env");
            NamingContext env = (NamingContext) initialContext.lookup("java:comp/env");
            env.createSubcontext("jdbc");


            // Climbs to the topmost loader, the one whose getParent returns null.
            ClassLoader loader = getClass().getClassLoader();
            while (loader.getParent() != null)
            {
                loader = loader.getParent();
            }
            // The same context is registered under both names, and it is tied to the topmost
            // loader so that a lookup resolves from any thread whose context classloader has that
            // loader as an ancestor.
            ContextBindings.bindContext("default", initialContext);
            ContextBindings.bindContext("IC_default", initialContext);
            ContextBindings.bindClassLoader("default", initialContext, loader);
        }
        catch (NameAlreadyBoundException e)
        {
            // ignore. this means the context is already bound.
        }
        catch (NamingException e)
        {
            // Other naming failures are only logged, so initialContext may be set while lacking
            // some of the subcontexts.
            log.error("error creating initial context", e);
        }

    }

    protected void bindToContext(String jndiName, Object value)
    {
        try
        {
            // Unbinding first makes this a replace, since bind fails with
            // NameAlreadyBoundException when the name is taken; a missing name is the normal case
            // on a first bind.
            initialContext.unbind(jndiName);
        }
        catch (NameNotFoundException e)
        {
            // ignore
        }
        catch (NamingException e)
        {
            e.printStackTrace();
        }
        try
        {
            // A bind failure is logged, not thrown, so the caller carries on without the value.
            initialContext.bind(jndiName, value);
            log.info("bound value [ " + value + " ] to [ " + jndiName + " ]");
        }
        catch (NamingException e)
        {
            log.error("failed to bind value [ " + value + " ] to [ " + jndiName + " ]", e);
        }
    }

    public void stopContainer()
    {
        try
        {
            // Stop failures are wrapped unchecked, the same way start failures are in afterDeploy.
            embedded.stop();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error stopping tomcat:", e);
        }
    }

    private void createTomcatUserFile(String tomcatHome)
    {
        try
        {
            File tomcatUsersFile = new File(tomcatHome + "/conf/tomcat-users.xml");
            // Writes a users file with no users; writeStringToFile creates missing parent
            // directories such as conf.
            FileUtils.writeStringToFile(tomcatUsersFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tomcat-users></tomcat-users>");
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not write tomcat-users file", e);
        }
    }

    private void createDefaultWebXml(String tomcatHome)
    {
        try
        {
            File webXmlFile = new File(tomcatHome + "/conf/web.xml");
            // Copies default-web.xml from the classpath into conf/web.xml, which holds the
            // defaults Tomcat applies to every webapp; IOUtils.toString(URL) reads it in the
            // platform charset.
            FileUtils.writeStringToFile(webXmlFile, IOUtils.toString(getClass().getClassLoader().getResource("default-web.xml")));
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not write tomcat-users file", e);
        }
    }
}
