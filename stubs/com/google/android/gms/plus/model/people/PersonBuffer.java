/* Stand-in for Google Play services' PersonBuffer, which no registry serves: people loaded at
   once; close() releases them. */
package com.google.android.gms.plus.model.people;

import java.util.Collections;
import java.util.List;

public final class PersonBuffer {
    private List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int i) {
        return people.get(i);
    }

    public void close() {
        people = Collections.emptyList();
    }
}
