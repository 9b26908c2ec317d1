// Stand-in for the security engine's message key-word list.
package pelmelix.common.module.aresengine;

import java.util.ArrayList;
import java.util.List;

public interface IKeyWordDao {
    boolean contains(String keyword);

    void setAll(List<String> keywords);

    ArrayList<String> getAll();
}
