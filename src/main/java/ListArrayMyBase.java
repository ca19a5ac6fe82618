import java.util.ArrayList;

//*********************************************************************
//* seznam prvku obrazovky s pozici pro prochazeni frontou
//*********************************************************************
public class ListArrayMyBase extends ArrayList<MyBase> {
	private int position = 0;

	public void resetPosition() {
		position = 0;
	}

	public MyBase getNextPrvek() {
		if (position >= size()) return null;
		return get(position++);
	}

	// nejaky prvek ma kanal do PLC
	public boolean checkHasSomeActiveDataItem() {
		for (MyBase prvek : this) if (prvek.getPocetKanalu() > 0) return true;
		return false;
	}
}
