# {1}
# Created on {2} by {3}.
echo {7}
