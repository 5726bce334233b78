/*
 * Checks that ProcedureTree turns flat document paths into nested folders. Each segment before the
 * last becomes a folder node shared by every document beneath it, and the last segment becomes a
 * leaf whose name carries its extension.
 */
package com.dalviren.eot.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProcedureTreeTest {

    /**
     * Collects getFolderName of each node in order. For a folder this is the bare segment (HR);
     * for a leaf it includes the extension (welcome.txt).
     */
    private static List<String> names(List<ProcedureNode> nodes) {
        List<String> names = new ArrayList<>();
        for (ProcedureNode node : nodes) {
            names.add(node.getFolderName());
        }
        return names;
    }

    @Test
    public void pathsBecomeFoldersListedBeforeFilesAndShareTheirFolders() {
        ProcedureTree tree = new ProcedureTree();
        tree.addElement(new Document("/HR/Leave/policy", ".pdf"));
        tree.addElement(new Document("/welcome", ".txt"));
        tree.addElement(new Document("/HR/handbook", ".pdf"));
        tree.addElement(new Document("/IT/security", ".txt"));
        tree.addElement(new Document("/HR/Leave/request-form", ".docx"));
        tree.addElement(new Document("/IT/vpn-guide v2.1", ".pdf"));

        List<ProcedureNode> top = tree.getAllElements();
        // The folders HR and IT come before the leaf welcome.txt, even though welcome was added
        // second.
        assertEquals(Arrays.asList("HR", "IT", "welcome.txt"), names(top));
        assertTrue(top.get(2).isLeaf());
        assertEquals("welcome", top.get(2).getDocument().getFileNameWithoutExtension());

        ProcedureNode hr = top.get(0);
        assertFalse(hr.isLeaf());
        assertEquals(Arrays.asList("Leave", "handbook.pdf"), names(hr.getAllElements()));
        // policy and request-form were added first and fifth yet sit in one Leave folder, so an
        // existing folder is reused rather than created twice.
        assertEquals(Arrays.asList("policy.pdf", "request-form.docx"), names(hr.getAllElements().get(0).getAllElements()));
        // A name with a space and dots, vpn-guide v2.1, is kept intact and only gets .pdf
        // appended.
        assertEquals(Arrays.asList("security.txt", "vpn-guide v2.1.pdf"), names(top.get(1).getAllElements()));
    }
}
