// Stand-in for Realm 0.x (not served): base class of the model classes. It has no getters,
// so fastjson sees only the fields of a subclass.
package io.realm;

public abstract class RealmObject {
}
