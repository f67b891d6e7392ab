// Stand-in for com.futuremind.recyclerviewfastscroll.SectionTitleProvider (recyclerview-fastscroll, not served here):
// an adapter that names the section of a position for the fast-scroll bubble.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
