/*
 * Runs a store-and-reload scenario for page organizers inside an AllianceClassLoader. The main and
 * test class locations are jarred into a temporary lib/Nouveau folder, and a parent loader hides
 * com.valranix classes so the project classes are defined by the container loader. Scenario is
 * then loaded through that loader and called. It builds a workspace whose root is a
 * PageSectionImpl, adds, reorders and removes pages and shapes, stores the workspace under the
 * temporary root, reads it back and checks order and contents.
 */
package com.valranix.alliance.component.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.jini.core.lookup.ServiceID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.valranix.alliance.component.object.EllipseGOModel;
import com.valranix.alliance.component.object.RectangleGOModel;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.language.AllianceClassLoader;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.storage.AllianceInput;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerImpl;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

public class PageSectionImplTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** Jars a class folder (or copies a jar) into dir. */
   static void jar(File from, File dir) throws Exception
   {
      // The jar is named after the source, for example classes becomes classes.jar.
      File to = new File(dir, from.getName() + ".jar");
      // A code source that is a single file is copied as it stands.
      if (from.isFile()) {
         Files.copy(from.toPath(), to.toPath());
         return;
      }
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(to))) {
         // Files.walk yields a stream, and the method-reference cast lets the for-each walk it.
         // Entry names are made relative to the folder and use '/' separators, as jar entries
         // require.
         for (Path p : (Iterable<Path>) Files.walk(from.toPath()).filter(Files::isRegularFile)::iterator) {
            out.putNextEntry(new JarEntry(from.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
            Files.copy(p, out);
         }
      }
   }

   /** Runs Scenario in a container class loader over the project's classes, as AllianceBoot does. */
   @Test
   public void sectionKeepsPageOrderAndPageKeepsShapesAcrossStoreAndLoad() throws Exception
   {
      File root = tmp.getRoot();
      File lib = tmp.newFolder("lib", "Nouveau");
      // WorkspaceImpl's code source gives the main class location and this class's code source
      // gives the test location.
      jar(new File(WorkspaceImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI()), lib);
      jar(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), lib);
      ClassLoader outside = new ClassLoader(getClass().getClassLoader()) {
         protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // The parent refuses com.valranix classes except AllianceClassLoader itself and names
            // ending ".ResourceProfile". Without that, the parent would load the project classes
            // and Scenario would run outside the container.
            if (name.startsWith("com.valranix.") && !name.startsWith("com.valranix.alliance.service.language.AllianceClassLoader")
                  && !name.endsWith(".ResourceProfile")) {
               throw new ClassNotFoundException(name);
            }
            return super.loadClass(name, resolve);
         }
      };
      ClassLoader container = new AllianceClassLoader(Collections.singleton(lib.getPath()), outside, "<server>", false);
      new File(root, "etc").mkdir();
      // An empty etc/config.ini is written under the temporary root, which the rootdir property
      // then names.
      Files.write(new File(root, "etc/config.ini").toPath(), new byte[0]);
      System.setProperty("com.valranix.alliance.rootdir", root.getPath());
      // The container is the context loader only while Scenario runs. The finally block restores
      // it and clears the property, so later tests see neither.
      Thread.currentThread().setContextClassLoader(container);
      try {
         ((Callable<?>) container.loadClass(Scenario.class.getName()).getDeclaredConstructor().newInstance()).call();
      } finally {
         Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
         System.clearProperty("com.valranix.alliance.rootdir");
      }
   }

   /** The running server only names the workspace by its ID. */
   static class Server extends WorkspaceServerImpl
   {
      /**
       * The constructor records the ID-to-name pair in the inherited map and sets the inherited
       * workspaceServer field to this instance.
       */
      Server(ServiceID id, String name) throws Exception { workspaceID2Names.put(id, name); workspaceServer = this; }
   }

   public static class Scenario implements Callable<Object>
   {
      /**
       * Lists the simple class names of the organizer's resolved objects in index order.
       */
      static List<String> classesOf(FullyOrderedOrganizer organizer) throws Exception
      {
         List<String> names = new ArrayList<String>();
         for (int i = 0; i < organizer.size(); i++) {
            names.add(organizer.get(i).getResolvedObject().getClass().getSimpleName());
         }
         return names;
      }

      public Object call() throws Exception
      {
         ServiceID id = WorkspaceServerManager.newServiceID();
         new Server(id, "pages");
         WorkspaceImpl ws = new WorkspaceImpl("pages", PageSectionImpl.class.getName(), false, null);
         ws.setWorkspaceID(id);
         PageSection section = (PageSection) ws.getRootReferenceOID().getResolvedObject();
         // Inserting at an index shifts later entries: Page at 0, Canvas at 1, then a Page at 1
         // pushes Canvas to 2, giving Page, Page, Canvas.
         section.addObject(0, PageImpl.class.getName());
         section.addObject(1, CanvasImpl.class.getName());
         section.addObject(1, PageImpl.class.getName());
         assertEquals(List.of("PageImpl", "PageImpl", "CanvasImpl"), classesOf(section));

         Organizer page = (Organizer) section.get(0).getResolvedObject();
         RectangleGOModel rectangle = new RectangleGOModel();
         rectangle.setRectangle(new GF2DRectangle(10f, 20f, 30f, 40f));
         page.addObject(rectangle);
         // Adding by class name returns the reference OID that is later used to remove the
         // ellipse.
         OID ellipseRefOID = page.addObject(EllipseGOModel.class.getName());
         assertEquals(2, page.size());

         // the canvas moves to the front, then the second page goes
         assertTrue(section.moveTo(0, section.get(2)));
         // After the move the order is Canvas, first Page, second Page, so removing index 2 drops
         // the second page.
         section.remove(2);
         assertEquals(List.of("CanvasImpl", "PageImpl"), classesOf(section));
         assertTrue(page.remove(ellipseRefOID));
         assertEquals(1, page.size());

         assertTrue(ws.storeWorkspace("pages"));
         // The stored file is found under root/workspaces/pages with the name "workspace".
         File file = BeanFactory.getExistingFile(new File(System.getProperty("com.valranix.alliance.rootdir"), "workspaces/pages"), "workspace");
         AllianceInput in = BeanFactory.getObjectInput(file, getClass().getClassLoader());
         WorkspaceImpl loaded = (WorkspaceImpl) in.readObject();
         // fireAllianceInputCompleted is called after readObject and before the loaded references
         // are resolved below.
         in.getInputInfo().fireAllianceInputCompleted();
         in.close();

         PageSection loadedSection = (PageSection) loaded.getRootReferenceOID().getResolvedObject();
         assertEquals(List.of("CanvasImpl", "PageImpl"), classesOf(loadedSection));
         // Index 1 is the first page, which still holds the rectangle.
         Organizer loadedPage = (Organizer) loadedSection.get(1).getResolvedObject();
         Object[] refs = loadedPage.toArray();
         assertEquals(1, refs.length);
         RectangleGOModel loadedRectangle = (RectangleGOModel) ((ObjectReference) refs[0]).getResolvedObject();
         // A height of 40 shows the rectangle (10,20,30,40) survived the store and load.
         assertEquals(40f, loadedRectangle.getRectangle().height, 0f);
         return null;
      }
   }
}
